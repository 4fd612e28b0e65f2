-- Administration: SIEau parameters
CREATE TABLE parametres (
  module VARCHAR NOT NULL,
  identifiant VARCHAR NOT NULL,
  valeur VARCHAR,
  datecreation TIMESTAMP,
  loginmaj VARCHAR
);
