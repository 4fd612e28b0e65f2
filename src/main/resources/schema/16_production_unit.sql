-- Production units
CREATE TABLE aep_unites_prod (
  codeinstallation INTEGER, identifiant VARCHAR, nom VARCHAR, typeinstallationprod INTEGER, codeusagedirect INTEGER,
  codenatureeau INTEGER, frequencecontrole INTEGER, frequencerealisee INTEGER, frequencedecret INTEGER,
  descriptif VARCHAR, datecreation TIMESTAMP, debutautorise DOUBLE PRECISION, volumeannuelexploit DOUBLE PRECISION,
  perimetre VARCHAR, nbouvragesenservice INTEGER, commentaires VARCHAR, codetypecontexte INTEGER,
  codeentitehydro INTEGER, captif VARCHAR, codetypeaquifere INTEGER, superficiebassin DOUBLE PRECISION,
  codemasseeau INTEGER, zonehydrographique VARCHAR, descriptifcontexthydro VARCHAR, codeproprietaire DOUBLE PRECISION,
  codeexploitation DOUBLE PRECISION, x DOUBLE PRECISION, y DOUBLE PRECISION, typeprojection DOUBLE PRECISION,
  mnemonique VARCHAR, codecommune VARCHAR, codecommunedeclaration VARCHAR, datearreteprefectoral TIMESTAMP,
  dureearrete INTEGER, volumejourautorise DOUBLE PRECISION, codeetat INTEGER, capacitem3h DOUBLE PRECISION,
  originedonnees VARCHAR, statut INTEGER, loginstatut VARCHAR, datestatut TIMESTAMP
);
